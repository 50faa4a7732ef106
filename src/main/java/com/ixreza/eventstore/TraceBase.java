/*
 * Empty package-private base type that TraceQueue extends.
 */
package com.ixreza.eventstore;

class TraceBase {
}
