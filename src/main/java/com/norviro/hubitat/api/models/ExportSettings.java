/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.norviro.hubitat.api.models;

public class ExportSettings {
}
