/*
 * Declares no methods, so implementing it only marks a type and requires no behavior.
 */
package com.dalverix.android.sap.materials.dataservices;

public interface ListBoxItem {

}
