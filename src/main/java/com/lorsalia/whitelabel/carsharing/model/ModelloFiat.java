/*
 * Describes a vehicle model read from a JSON object: its name, front and side icon URLs, a details
 * URL and a list of title/description entries. The JSON constructor reads keys in a fixed order
 * with getString/getJSONArray. The first missing or mistyped key throws, is logged, and leaves
 * that field and every later one unset. For example, a missing "dettaglio" leaves both dettaglio
 * and urlDettagli null even when "url" is present. DettaglioFiat is a non-static inner class, so
 * each entry refers to its ModelloFiat and is serialized along with it.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelloFiat implements Serializable{

    private String nome;
    private String urlIconaFront;
    private String urlIconaSide;
    private List<DettaglioFiat> dettaglio;
    private String urlDettagli;

    /**
     * Leaves every field null, including the dettaglio list.
     */
    public ModelloFiat() {

    }

    public ModelloFiat(final JSONObject obj) {
        try {
            nome = obj.getString("nome");
            urlIconaFront = obj.getString("iconaFront");
            urlIconaSide = obj.getString("iconaSide");
            dettaglio = parseDettaglio(obj.getJSONArray("dettaglio"));
            // Read last, so any earlier failure leaves it null.
            urlDettagli = obj.getString("url");
        } catch (JSONException e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    public static long getSerialversionuid() {
        return 1L;
    }

    public List<DettaglioFiat> getDettaglio() {
        return dettaglio;
    }

    public String getNome() {
        return nome;
    }

    public String getUrlDettagli() {
        return urlDettagli;
    }

    public String getUrlIconaFront() {
        return urlIconaFront;
    }

    public String getUrlIconaSide() {
        return urlIconaSide;
    }

    public void setDettaglio(List<DettaglioFiat> dettaglio) {
        this.dettaglio = dettaglio;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setUrlDettagli(String urlDettagli) {
        this.urlDettagli = urlDettagli;
    }

    public void setUrlIconaFront(String urlIconaFront) {
        this.urlIconaFront = urlIconaFront;
    }

    public void setUrlIconaSide(String urlIconaSide) {
        this.urlIconaSide = urlIconaSide;
    }

    /**
     * Returns a new list in array order, empty for a null array. An entry lacking a string
     * "titolo" or "descrizione" throws JSONException, which is swallowed. That entry is skipped,
     * so the list can be shorter than the array.
     */
    private List<DettaglioFiat> parseDettaglio(final JSONArray array) {
        List<DettaglioFiat> list = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) array.get(i);
                    DettaglioFiat item = new DettaglioFiat(obj.getString("titolo"), obj
                            .getString("descrizione"));
                    list.add(item);
                } catch (JSONException e) {
                }
            }
        }

        return list;
    }

    /**
     * A title/description pair. Being non-static, it can only be created with an enclosing
     * ModelloFiat instance, as parseDettaglio does.
     */
    public class DettaglioFiat implements Serializable {

        private String titolo;
        private String descrizione;

        public DettaglioFiat(final String titolo, final String descrizione) {
            this.titolo = titolo;
            this.descrizione = descrizione;

        }

        public String getDescrizione() {
            return descrizione;
        }

        public String getTitolo() {
            return titolo;
        }

        public void setDescrizione(String descrizione) {
            this.descrizione = descrizione;
        }

        public void setTitolo(String titolo) {
            this.titolo = titolo;
        }
    }
}
