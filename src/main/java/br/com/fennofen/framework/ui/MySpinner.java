/*
 * Extends Spinner with a required flag, an option that makes position 0 count as no choice, a
 * helper that fills it from a list of strings, and the same mode codes MyEditText uses to set its
 * visibility, enabled and focus state together with a label's. isEmpty reads the selected position
 * in the light of the default-option setting.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class MySpinner extends Spinner {
	
	/**
	 * Only a flag; setting it changes nothing on screen.
	 */
	private boolean required = false;
    
    private static final int OBRIGATORIO = 1;
    private static final int NAO_OBRIGATORIO = 2;
	private static final int NAO_UTILIZADO = 3;
	private static final int NAO_EDITAVEL = 4;
	  
    private static final int VISIBLE = View.VISIBLE;
    private static final int GONE = View.GONE;

	/**
	 * When true, item 0 is a placeholder rather than a real choice.
	 */
	private boolean defaultOption = false;

    public MySpinner(Context context) {
        super(context);
    }
 
    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public boolean isDefaultOption() {
		return defaultOption;
	}

	public void setDefaultOption(boolean defaultOption) {
		this.defaultOption = defaultOption;
	}

	public boolean isEmpty() {
		// With a placeholder only positions above 0 count, so position 0 reads empty; without one
		// only a missing selection (position -1) reads empty.
		if(defaultOption)
		{
			if(getSelectedItemPosition()>0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			if(getSelectedItemPosition()>=0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
	
	public void setListOptions(Context myActivity, List<String> list) {
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_item, list);
        
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // attaching data adapter to spinner
        this.setAdapter(dataAdapter);
    }
    
    /**
     * Método para definir o estado do campo (obrigatório, Não obrigatório, Não utilizado).
     */
    public void setObrigatoriedade(int tipoObrigatoriedade, TextView _tvzinho) {
        switch (tipoObrigatoriedade)
        {
			// Leaves the label's visibility and the required flag unchanged; the other visible
			// branches re-enable the spinner and make it focusable.
			case NAO_EDITAVEL:
				this.setVisibility(VISIBLE);
				this.setEnabled(false);
				this.setFocusable(false);
				break;

			case OBRIGATORIO:
				this.setVisibility(VISIBLE);
				this.setRequired(true);
				this.setEnabled(true);
				this.setFocusable(true);
				_tvzinho.setVisibility(VISIBLE);
				break;

			case NAO_OBRIGATORIO:
				setRequired(false);
				this.setEnabled(true);
				this.setFocusable(true);
                this.setVisibility(VISIBLE);
				_tvzinho.setVisibility(VISIBLE);
				break;
				
			case NAO_UTILIZADO:
                 // Hides the spinner and its label and removes focusability, with enabled state
                 // left as it was.
                 setVisibility(GONE);
                setFocusable(false);
                setRequired(false);
                _tvzinho.setVisibility(GONE);
				break;

			default:
				this.setRequired(false);
				this.setEnabled(true);
				this.setFocusable(true);
                this.setVisibility(VISIBLE);
				_tvzinho.setVisibility(VISIBLE);
				break;
		}
	}

	/**
	 * Método para retornar o nome do id do componente (o utilizado para validações)
	 */
	public String getName(){
		// Throws Resources.NotFoundException when the view's id is not a resource id.
		return getResources().getResourceEntryName(getId());
	}
}
