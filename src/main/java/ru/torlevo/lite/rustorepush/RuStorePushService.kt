/*
 * Overrides only onNewToken, passing each issued token straight to RuStorePushModule.emitToken
 * without keeping a copy.
 */
package ru.torlevo.lite.rustorepush

import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService

/** Сервис сообщений RuStore: новый токен уходит в JS событием onNewToken. */
class RuStorePushService : RuStoreMessagingService() {
    override fun onNewToken(token: String) = RuStorePushModule.emitToken(token)
}
