package com.oz.api.data;

import java.io.Serializable;

/**
 * The superclass of the models. Being Serializable lets Parcel.writeValue write the models that
 * are not Parcelable.
 */
public class OZObject2 implements Serializable {
}
