/*
 * Reads both parts of the reply once, in the constructor, into immutable Cota values.
 */
package br.com.fennofen.demander.domain.cota_carregamento;

import org.json.JSONObject;

/**
 * The quota reply: {"cotaDoVendedor": {"precisaValidar", "cotaDisponivel"}, "cotaDaEmpresa": {...}}.
 * A missing part is a quota that need not be validated.
 */
public class CotaCarregamentoRetorno {

    private final Cota cotaDoVendedor;
    private final Cota cotaDaEmpresa;

    public CotaCarregamentoRetorno(JSONObject json) {
        // optJSONObject gives null for a missing or non-object key, which Cota turns into its
        // defaults.
        this.cotaDoVendedor = new Cota(json.optJSONObject("cotaDoVendedor"));
        this.cotaDaEmpresa = new Cota(json.optJSONObject("cotaDaEmpresa"));
    }

    public Cota getCotaDoVendedor() {
        return cotaDoVendedor;
    }

    public Cota getCotaDaEmpresa() {
        return cotaDaEmpresa;
    }

    public static class Cota {
        private final boolean precisaValidar;
        private final double cotaDisponivel;

        Cota(JSONObject json) {
            // With no object, or with the keys absent, the quota reads as not to be validated,
            // with 0 available. {"precisaValidar": true} alone gives true and 0.
            this.precisaValidar = json != null && json.optBoolean("precisaValidar", false);
            this.cotaDisponivel = json == null ? 0 : json.optDouble("cotaDisponivel", 0);
        }

        public boolean isPrecisaValidar() {
            return precisaValidar;
        }

        public double getCotaDisponivel() {
            return cotaDisponivel;
        }
    }
}
