/*
 * Declares an empty interface that gives implementers no methods to provide.
 */
package com.quadania.tw.model.file;

public interface IFile {

}
