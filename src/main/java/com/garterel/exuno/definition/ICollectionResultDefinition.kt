/*
 * Marker type for a description of what collection returns.
 */
package com.garterel.exuno.definition

interface ICollectionResultDefinition
