// Replacement for Firebase's Kotlin entry point, which no registry here serves (see README).
package com.google.firebase.ktx

object Firebase
