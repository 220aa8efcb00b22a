/*
 * Empty package-private class with no members; l_2 extends it.
 */
package oa;

class k {
}
