/*
 * Stand-in for the Gensee live SDK: a view that shows the room's documents.
 */
package com.gensee.pdu;

public interface IGSDocView
{
}
