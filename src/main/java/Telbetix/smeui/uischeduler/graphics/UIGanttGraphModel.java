package Telbetix.smeui.uischeduler.graphics;

/**
 * Modello grafico del Gantt: solo il tipo che il motore di persistenza dei colori
 * (UIColorPersistenceEngine) riceve alla creazione; nessun chiamante ne crea uno.
 */
public class UIGanttGraphModel {
}
