// Stand-in for the RuStore SDK (ru.rustore.sdk): an update that could not be run.
package ru.rustore.sdk.appupdate.errors

class RuStoreInstallException(val code: Int) : RuntimeException("Update failed with code $code")
