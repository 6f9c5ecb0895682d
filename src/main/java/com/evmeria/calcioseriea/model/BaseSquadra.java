/*
 * Holds a team's id and name as public fields, plus an inner comparator that sorts instances
 * alphabetically by name.
 */
package com.evmeria.calcioseriea.model;

import java.util.Comparator;

public class BaseSquadra {
	public BaseSquadra(String _id, String _nome) {
		id = _id;
		nome = _nome;
	}
	public BaseSquadra() {
	}

	public String id, nome;
	
	public class BaseSquadraComparator implements Comparator<BaseSquadra> {
		@Override
		public int compare(BaseSquadra o1, BaseSquadra o2) {
			return o1.nome.compareTo(o2.nome);
		}
	}
}
