/* Stand-in for the TopOn ad SDK (com.anythink), which cannot be had here: only what the app calls. */
package com.anythink.core.api;

/** What the SDK tells of a shown ad; the stand-in tells nothing more. */
public class ATAdInfo {
}
