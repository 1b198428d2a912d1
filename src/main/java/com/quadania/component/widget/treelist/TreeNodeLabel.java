/*
 * Marks the String field the tree adapter reads by reflection at runtime as a node's label.
 */
package com.quadania.component.widget.treelist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.FIELD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface TreeNodeLabel {

}
