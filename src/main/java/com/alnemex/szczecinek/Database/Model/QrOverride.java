package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A QR-code override entry from api/qr-overrides, kept under the API's id.
 */
@DatabaseTable
public class QrOverride {

    @DatabaseField(id = true)
    private int id;
}
