// Stand-in for the RuStore SDK (ru.rustore.sdk): the reasons that RuStore can't serve the app.
package ru.rustore.sdk.core.exception

class RuStoreNotInstalledException : RuntimeException("RuStore is not installed")

class RuStoreOutdatedException : RuntimeException("RuStore is outdated")

class RuStoreUserUnauthorizedException : RuntimeException("The user is not signed in to RuStore")

class RuStoreUserBannedException : RuntimeException("The user is banned in RuStore")

class RuStoreApplicationBannedException : RuntimeException("The app is banned in RuStore")
