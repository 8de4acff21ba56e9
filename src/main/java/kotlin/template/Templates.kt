package kotlin.template

import java.util.Locale

// default locale
private val a: Locale = Locale.getDefault()
