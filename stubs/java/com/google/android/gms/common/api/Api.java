/*
 * Stand-in for Google Play services' Api (a Google service), written from the app's caller
 * M12_I01_MedicineInfo_Qry: a token naming an API that is added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
}
