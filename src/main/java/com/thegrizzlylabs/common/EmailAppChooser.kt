/*
 * Shows a dialog listing the installed apps that can handle a "mailto:" send intent, and suspends
 * until the user picks one or cancels. chooseEmailApp queries the package manager and hands the
 * matches to AppItemAdapter. The adapter inflates rows and reuses them through an
 * AppItemViewHolder kept in each row's tag. A row click resumes the coroutine with that app's
 * ActivityInfo, and cancelling resumes it with null. When nothing matches, the dialog shows only a
 * message and has no list.
 */
package com.thegrizzlylabs.common

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class EmailAppChooser(private val context: Context) {

    inner class AppItemViewHolder(view: View) {
        private val textView: TextView = view.findViewById(R.id.text)
        private val iconView: ImageView = view.findViewById(R.id.icon)

        fun bind(appItem: ResolveInfo) {
            textView.text = appItem.loadLabel(context.packageManager)
            val icon = appItem.loadIcon(context.packageManager)
            iconView.setImageDrawable(icon)
        }
    }

    inner class AppItemAdapter(context: Context, itemList: List<ResolveInfo>) :
            ArrayAdapter<ResolveInfo>(context, android.R.layout.simple_list_item_1, itemList) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var view = convertView
            // A row is inflated only when convertView is null. Its holder goes into the tag, so
            // recycled rows skip the findViewById lookups.
            val holder = if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.support_app_row, parent, false)
                val holder = AppItemViewHolder(view)
                view.tag = holder
                holder
            } else {
                view.tag as AppItemViewHolder
            }

            val appItem = getItem(position)!!
            holder.bind(appItem)

            return view
        }
    }

    /**
     * The result is the chosen activity's ActivityInfo, or null when no app was picked.
     */
    suspend fun chooseEmailApp(title: String): ActivityInfo? =
        suspendCancellableCoroutine { continuation ->
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
            }
            val intentActivities = context.packageManager.queryIntentActivities(emailIntent, 0)
            val builder = MaterialAlertDialogBuilder(context)
            // The variable is declared before the click listener so the listener can dismiss the
            // dialog, which is only assigned later at create().
            var chooserDialog: AlertDialog? = null
            builder.setTitle(title)

            if (intentActivities.isEmpty()) {
                builder.setMessage(R.string.message_no_email_app)
            } else {
                val listView = ListView(context).apply {
                    adapter = AppItemAdapter(context, intentActivities)
                    onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        continuation.resume(intentActivities[position].activityInfo)
                        // Dismissing, unlike cancelling, does not fire the cancel listener, so the
                        // continuation is resumed once per pick.
                        chooserDialog?.dismiss()
                    }
                }
                builder.setView(listView)
            }

            // A dismissed dialog, with or without a list, answers null.
            builder.setOnCancelListener { continuation.resume(null) }
            chooserDialog = builder.create()
            chooserDialog.show()
        }
}
