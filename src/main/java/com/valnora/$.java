package com.valnora;

/**
 * Short name of AndPack, for code of the com.valnora layer and its libraries.
 */
public class $ extends AndPack {
}
