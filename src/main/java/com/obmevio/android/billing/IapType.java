/*
 * Integer codes for the two purchase providers, GOOGLE and ONESTORE.
 */
package com.obmevio.android.billing;

public interface IapType {
    int GOOGLE = 0;
    int ONESTORE = 1;
}
