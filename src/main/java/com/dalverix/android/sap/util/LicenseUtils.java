/*
 * Checks customer ids: an id passes only if it is non-null, at most 16 characters long and
 * accepted by StringUtils.isHexString.
 */
package com.dalverix.android.sap.util;

public final class LicenseUtils
{
    private static final int CUSTOMER_ID_MAX_LENGTH = 16;


    private LicenseUtils()
    {
        super();
    }


    public static boolean checkCustomerIdFormat( String customerId )
    {
        return customerId != null && customerId.length() <= CUSTOMER_ID_MAX_LENGTH && StringUtils.isHexString( customerId );
    }
}
