package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.google.firebase.firestore.DocumentId;

/**
 * Base of the models read from Firestore documents: holds the id of the document the model was
 * read from (or written to). toObject fills it in; it is not stored as a field.
 */
public class BaseFirebaseModel {

    @DocumentId
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
