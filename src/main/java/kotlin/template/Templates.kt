package kotlin.template

import java.util.Locale

// default locale
private val defaultLocale: Locale = Locale.getDefault()
