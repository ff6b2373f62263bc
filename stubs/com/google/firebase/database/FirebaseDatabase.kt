// Replacement for Firebase Realtime Database, which no registry here serves (see README): the tree is
// the JSON file that the system property firebase.database.file names, read on each request; with no
// such property the tree is empty.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

class FirebaseDatabase {
    /**
     * No path check here; Firebase throws for a path holding '.', '#', '$', '[' or ']'.
     */
    fun getReference(path: String) = DatabaseReference(path.split('/').filter { it.isNotEmpty() })
}

class DatabaseReference(private val keys: List<String>) {
    /** Reads the node once; the answer comes on the main thread, as Firebase's does. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val tree = try {
                readTree()
            } catch (e: Exception) {
                listener.onCancelled(DatabaseError(e.toString()))
                return@post
            }
            listener.onDataChange(DataSnapshot(keys.fold(tree) { node, key -> DataSnapshot.child(node, key) }))
        }
    }

    private fun readTree(): Any? {
        val path = System.getProperty("firebase.database.file") ?: return JSONObject()
        val tokener = JSONTokener(File(path).readText())
        val tree = tokener.nextValue()
        if (tokener.more()) throw IllegalArgumentException("trailing text in $path")
        return tree
    }
}

/**
 * value is the raw org.json node, such as a JSONObject, JSONArray or Integer, where Firebase gives
 * Map, List, Long and the like.
 */
class DataSnapshot(private val node: Any?) {
    /** The node's own value; null where there is no node. */
    val value: Any? get() = node

    /** Child nodes in Firebase's key order: integer keys first, numerically, then the others as strings. */
    val children: Iterable<DataSnapshot>
        get() = when (node) {
            is JSONObject -> node.keys().asSequence().sortedWith(compareBy<String>({ intKey(it) == null }, { intKey(it) }, { it }))
                .map { DataSnapshot(child(node, it)) }.toList()
            is JSONArray -> (0 until node.length()).mapNotNull { child(node, it.toString()) }.map { DataSnapshot(it) }
            else -> emptyList()
        }

    companion object {
        private fun intKey(key: String) = key.toIntOrNull()?.takeIf { it.toString() == key }

        fun child(node: Any?, key: String): Any? = when (node) {
            is JSONObject -> node.opt(key)
            is JSONArray -> key.toIntOrNull()?.let { node.opt(it) }
            else -> null
        }.takeUnless { it == JSONObject.NULL }
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String)
