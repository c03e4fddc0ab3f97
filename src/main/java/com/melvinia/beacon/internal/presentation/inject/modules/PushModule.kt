/*
 * Registers two Koin singletons for push notifications, each chosen by the device's Android API
 * level.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import b0.BeaconColors
import b0.StringResolver
import j0.AndroidNotifications
import j0.NoOpNotificationChannelCreator
import j0.NotificationChannelCreator
import j0.OreoNotificationChannelCreator
import n0.BeaconNotificationHelper
import n0.LegacyBeaconNotificationHelper
import n0.NougatBeaconNotificationHelper
import org.koin.core.module.Module
import org.koin.dsl.module

val pushModule: Module = module {

  // Each get() resolves by the factory's parameter type, so these four types must be bound in the
  // Koin graph.
  single { createBeaconNotificationHelper(get(), get(), get(), get()) }

  single { createNotificationChannelCreator(get(), get()) }
}

/**
 * Devices on API 24 or higher get the Nougat helper; API 23 and lower get the legacy one.
 */
fun createBeaconNotificationHelper(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: StringResolver,
    androidNotifications: AndroidNotifications
): BeaconNotificationHelper = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
  NougatBeaconNotificationHelper(context, beaconColors, stringResolver, androidNotifications)
} else {
  LegacyBeaconNotificationHelper(context, beaconColors, stringResolver, androidNotifications)
}

fun createNotificationChannelCreator(
    notificationManager: NotificationManager,
    stringResolver: StringResolver
): NotificationChannelCreator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
  OreoNotificationChannelCreator(
      notificationManager,
      stringResolver
  )
} else {
  NoOpNotificationChannelCreator()
}
