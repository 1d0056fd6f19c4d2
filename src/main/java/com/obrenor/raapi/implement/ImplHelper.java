/*
 * Declares an empty package-private final class with no members.
 */
package com.obrenor.raapi.implement;

final class ImplHelper
{
}
