/*
 * Declares an empty public class with no members beyond the implicit constructor.
 */
package kd.bos.sysint.servicehelper;

public class EnctokenServiceImpl {
}
