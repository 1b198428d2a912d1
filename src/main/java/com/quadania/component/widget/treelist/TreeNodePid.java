/*
 * Marks the field the tree adapter reads at runtime as a node's parent id; null makes a root.
 */
package com.quadania.component.widget.treelist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.FIELD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface TreeNodePid {

}
