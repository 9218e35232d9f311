/*
 * Empty class with no fields, so only its type carries meaning.
 */
package com.velmedex.dayima.event

class InitFinishAndCloseSelf
