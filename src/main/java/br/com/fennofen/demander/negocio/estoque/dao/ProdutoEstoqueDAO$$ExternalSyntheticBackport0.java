/*
 * Declares an empty final class with no members.
 */
package br.com.fennofen.demander.negocio.estoque.dao;

public final class ProdutoEstoqueDAO$$ExternalSyntheticBackport0 {
}
