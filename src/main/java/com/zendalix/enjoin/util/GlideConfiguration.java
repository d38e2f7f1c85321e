package com.zendalix.enjoin.util;

import j1.a_2;

/**
 * Behaviour comes entirely from the superclass.
 */
public class GlideConfiguration extends a_2 {
}
