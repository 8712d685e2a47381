/*
 * Empty marker type that the SDK's callback classes implement.
 */
package com.pelnono.sdk.base;

public interface ICallback{}
