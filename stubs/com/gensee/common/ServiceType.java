/*
 * Stand-in for the Gensee live SDK: the kinds of live service a room can be.
 */
package com.gensee.common;

public enum ServiceType
{
	ST_CASTLINE, ST_TRAINING
}
