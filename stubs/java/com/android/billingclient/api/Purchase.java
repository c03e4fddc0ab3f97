/*
 * Stand-in for Google Play Billing's Purchase: one product bought, with its token, its JSON as the
 * store sends it and a signature of that JSON.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    private Purchase(String productId, int purchaseState, String purchaseToken, String originalJson, String signature) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    static Purchase create(String productId, int purchaseState) {
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 8))
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    // The JSON codes the states as the store does: 0 purchased, 4 pending.
                    .put("purchaseState", purchaseState == PurchaseState.PURCHASED ? 0 : 4)
                    .put("purchaseToken", token)
                    .toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(productId, purchaseState, token, json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(productId);
        return skus;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
