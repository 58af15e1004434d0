/*
 * Stand-in for the Gensee live SDK: an entity of a room event that the modules ignore.
 */
package com.gensee.entity;

public class LiveInfo
{
}
