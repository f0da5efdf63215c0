/*
 * Empty FileProvider subclass; all behavior is inherited unchanged.
 */
package com.belritra.okmusi;

import androidx.core.content.FileProvider;

public class LinkFileProvider extends FileProvider {
}
