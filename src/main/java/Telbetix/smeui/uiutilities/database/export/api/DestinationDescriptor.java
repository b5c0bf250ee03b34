package Telbetix.smeui.uiutilities.database.export.api;

/**
 * Destinazione dell'esportazione di una griglia: un database JDBC (DBDescriptor) o una cartella di
 * file CSV (CsvDescriptor).
 */
public interface DestinationDescriptor {
}
