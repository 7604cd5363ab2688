package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fennofen.demander.R;

import java.util.List;

/**
 * Spinner that can show a red asterisk at its end while required and visible, wrapping itself in a
 * FrameLayout when its parent isn't one.
 */
public class MySpinner extends Spinner {

    private static final int OBRIGATORIO = 1;
    private static final int NAO_OBRIGATORIO = 2;
    private static final int NAO_UTILIZADO = 3;
    private static final int NAO_EDITAVEL = 4;

    /**
     * Same values as View.VISIBLE and View.GONE, so they can be passed straight to setVisibility.
     */
    private static final int VISIBLE = 0;
    private static final int GONE = 8;




    private boolean required = false;
    private boolean defaultOption = false;

    private TextView asteriscoTextView;



    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner( Context context, AttributeSet attrs) {
        super( context, attrs );
    }



    public boolean isRequired() {
        return required;
    }

    public void setRequired( boolean required ) {
        this.required = required;
        atualizarAsterisco();
    }

    /**
     * Posted so it runs once the view is attached; before that getParent() is null and nothing
     * happens. Any asterisk already added is removed first, so repeated calls don't stack
     * asterisks.
     */
    private void atualizarAsterisco() {
        post(new Runnable() {
            @Override
            public void run() {
                // Obtenha o layout pai
                final ViewGroup parent = (ViewGroup) MySpinner.this.getParent();
                if ( parent != null ) {
                    // Remova o asterisco existente, se houver
                    if ( asteriscoTextView != null ) {
                        if ( asteriscoTextView.getParent() != null ) {
                            ( (ViewGroup) asteriscoTextView.getParent() ).removeView( asteriscoTextView );
                            asteriscoTextView = null;
                        }
                    }

                    // Se o campo for obrigatório e o Spinner estiver visível, crie o asterisco
                    if ( isRequired() &&  getVisibility() == View.VISIBLE ) { {
                            // Crie o TextView com o asterisco vermelho
                            asteriscoTextView = new TextView( getContext() );
                            asteriscoTextView.setText( "*" );
                            asteriscoTextView.setTextColor( Color.RED );
                            asteriscoTextView.setTextSize( 12 );

                            // When the drawable loads, it replaces the "*" text, which is cleared
                            // below so only the icon shows.
                            Drawable drawable = getContext().getResources().getDrawable( R.drawable.asterisco );
                            if ( drawable != null ) {
                                // Defina um tamanho menor para o drawable
                                int desiredWidth = 12; // largura desejada em pixels
                                int desiredHeight = 12; // altura desejada em pixels

                                // setCompoundDrawables uses the drawable's own bounds, so they
                                // must be set; 12x12 is in raw pixels, not dp.
                                drawable.setBounds( 0, 0, desiredWidth, desiredHeight );
                                asteriscoTextView.setCompoundDrawables( null, null, drawable, null );
                                asteriscoTextView.setText( "" );
                            }
                        }

                        if( asteriscoTextView != null ){
                            // The spinner is moved into a new FrameLayout so the asterisk can sit
                            // over its end. On later calls the parent is already that FrameLayout,
                            // so the wrapping is not repeated.
                            if ( !( parent instanceof FrameLayout ) ) {
                            // Crie um novo FrameLayout
                            FrameLayout frameLayout = new FrameLayout( getContext() );

                            // Obtenha os parâmetros de layout do Spinner
                            ViewGroup.LayoutParams params = getLayoutParams();

                            // Encontrar o índice do Spinner no layout pai
                            final MySpinner mySpinner = MySpinner.this;
                            // Index taken before removal so the wrapper goes back into the same
                            // position, with the spinner's original layout params.
                            int index = parent.indexOfChild( mySpinner );

                            // Remova o Spinner do layout pai
                            parent.removeView( mySpinner );

                            frameLayout.setLayoutParams( params ); // Use os mesmos parâmetros de layout

                            // Adicione o Spinner ao novo FrameLayout
                            frameLayout.addView( mySpinner, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                            // Parâmetros de layout do asterisco: no fim, centralizado verticalmente
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
                            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

                            // Margem final em dp
                            int tamanhoAsterisco = 40;
                            // 40 dp end margin converted to pixels, e.g. 80 px at density 2.0.
                            layoutParams.setMargins(0, 0, (int) (tamanhoAsterisco * getContext().getResources().getDisplayMetrics().density), 0 );

                            // Adicione o asterisco ao novo FrameLayout
                            frameLayout.addView( asteriscoTextView, layoutParams );

                            // Adicione o novo frameLayout ao layout pai
                            parent.addView( frameLayout, index );
                        } else { // Pai já é um FrameLayout

                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
                            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;

                                // Margem final em dp
                                int tamanhoAsterisco = 40;
                                // Same 40 dp end margin as in the wrapping branch.
                                layoutParams.setMargins(0, 0, (int) (tamanhoAsterisco * getContext().getResources().getDisplayMetrics().density), 0 );

                                // Adicione o asterisco ao layout pai
                                parent.addView( asteriscoTextView, layoutParams );
                                }
                            }

                        }
                    }
                }
        });
    }

    public boolean isDefaultOption() {
        return defaultOption;
    }

    public void setDefaultOption( boolean defaultOption ) {
        this.defaultOption = defaultOption;
    }

    /**
     * With defaultOption, position 0 is the placeholder row, so it counts as empty along with no
     * selection (-1). Otherwise only -1 is empty.
     */
    public boolean isEmpty() {
        if ( defaultOption ) {
            return getSelectedItemPosition() <= 0;
        } else {
            return getSelectedItemPosition() < 0;
        }
    }

    // --- Spinner ---

    public void setListOptions( Context context, List<String> nomesOpcoes ) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>( context, android.R.layout.simple_spinner_item, nomesOpcoes );
        spinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        setAdapter( spinnerArrayAdapter );
    }


    /**
     * Codes 1 to 4 as noted below; any other code is treated like "not required". Code 4 disables
     * the spinner, and any other code enables it again.
     */
    public void setObrigatoriedade(int statusFromBackend, TextView labelSpinner)
    {
        // Reset first so the asterisk is cleared before the branch decides the new state.
        setRequired(false);
        setEnabled(true);
     // Obrigatoriedade do campo (1 Obrigatório, 2 Não obrigatório, 3 Não utilizado, 4 Não editável)
        switch(statusFromBackend)
        {
            case OBRIGATORIO:
                setVisibility(VISIBLE);
                setRequired(true);
                labelSpinner.setVisibility(VISIBLE);
            break;
            case NAO_OBRIGATORIO:
                labelSpinner.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                setRequired(false);
            break;
            case NAO_UTILIZADO:
                setVisibility(GONE);
                 setRequired(false);
                labelSpinner.setVisibility(GONE);
            break;
            case NAO_EDITAVEL:
                setVisibility(VISIBLE);
                 setEnabled(false);
                 setRequired(false);
                labelSpinner.setVisibility(VISIBLE);
                break;
            default:
                setVisibility(VISIBLE);
                setRequired(false);
                labelSpinner.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Keeps the asterisk's visibility in step with the spinner, so a GONE spinner hides its
     * asterisk too.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if ( asteriscoTextView != null ) {
            asteriscoTextView.setVisibility( visibility );
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException when the id has no resource entry,
     * e.g. a view without an id.
     */
    public String getName() {
        return getResources().getResourceEntryName( getId() );
    }




}
