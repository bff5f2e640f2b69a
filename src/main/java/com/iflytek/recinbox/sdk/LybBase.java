/*
 * Empty abstract base with no members; IflytekLybClient extends it.
 */
package com.iflytek.recinbox.sdk;

public abstract class LybBase {

}
