/*
 * Declares an empty type with no fields or methods.
 */
package com.zendalix.enjoin.model;

public class SavedEventSuccess {
}
