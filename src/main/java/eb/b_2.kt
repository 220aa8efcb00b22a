package eb

import db.t1_2

/**
 * Sealed, so all subclasses must be declared in this package and module.
 */
sealed class b_2 : t1_2()
