/*
 * Declares an empty final class; it has no fields or methods.
 */
package com.qualedex.math;

public final class MathCoach$$ExternalSyntheticBackport0 {
}
