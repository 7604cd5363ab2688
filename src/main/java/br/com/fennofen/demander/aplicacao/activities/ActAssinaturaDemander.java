/*
 * Signature screen that reuses the framework ActAssinatura and, after the parent's onCreate,
 * prepares the window for the running SDK and applies the system bar insets.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.os.Bundle;

import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.framework.activities.ActAssinatura;

public class ActAssinaturaDemander extends ActAssinatura
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityUtils.prepararJanelaParaSdkAtual(this);
        ActivityUtils.aplicarInsetsDasBarrasDoSistema(this);
    }
}
