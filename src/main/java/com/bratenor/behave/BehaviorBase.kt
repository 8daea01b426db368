package com.bratenor.behave

import wefi.cl.EmptyBaseSession

/**
 * Implements both storage interfaces, so subclasses inherit their default save hooks.
 */
abstract class BehaviorBase : StorageItemItf, StorageItemDatabaseItf {

    open fun ToHessian(): EmptyBaseSession? = null //  base assumes nothing to send

}
