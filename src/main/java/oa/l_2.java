/*
 * Empty package-private subclass of k that adds no members or behavior.
 */
package oa;

class l_2 extends k {
}
