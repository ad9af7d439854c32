/*
 * Holds an id and a name, serializable through standard Java serialization.
 */
package com.elrivia.starry.common.data

import java.io.Serializable

data class SubDisease(
    val id: Int,
    val name: String
) : Serializable
