/*
 * Stand-in for the outside library com.dlsc.djt (Gantt chart / table component), which no registry serves.
 * The whole chart engine is not rebuilt: these classes keep the model the project builds (sheets,
 * diagrams, entries, categories, time line) and show it in plain Swing components.
 * DjtRelationListener: told when a relation is created or destroyed.
 */
package com.dlsc.djt.gantt;

public interface DjtRelationListener {

	void relationCreated(DjtRelation newRelation);

	void relationDestroyed(DjtRelation relation);
}
