package com.quaberex.vp4j;

/** Base class of the data set loaders used for look-ups.
 *
 */
class DataLoader extends CachedQuery {
}
