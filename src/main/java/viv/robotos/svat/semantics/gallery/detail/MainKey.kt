package viv.robotos.svat.semantics.gallery.detail

/**
 * As a data class, equality and hashing depend only on pmKey.
 */
data class MainKey(val pmKey :Int)
