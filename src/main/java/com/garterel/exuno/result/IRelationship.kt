/*
 * Links two resources through their unique ids and types.
 */
package com.garterel.exuno.result

interface IRelationship {
    val resourceOneId: String
    val resourceTwoId: String
    val resourceOneType: String
    val resourceTwoType: String
}
