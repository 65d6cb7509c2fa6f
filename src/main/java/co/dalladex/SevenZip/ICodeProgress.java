/*
 * Declares an empty public interface, so implementing it adds no methods to a class.
 */
package co.dalladex.SevenZip;

public interface ICodeProgress {
}
