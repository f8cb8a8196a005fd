package com.obsarix.domnibus.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obsarix.domnibus.R;
import com.obsarix.domnibus.Views.ImageViewPlus;
import com.obsarix.domnibus.Views.SpinnerPlus;

import java.util.List;

import app.tricks.adapter.VariationAdapter;
import app.database.DatabaseManager;
import app.database.SceneDao;
import app.model.QueryScope;
import app.model.Scene;
import app.model.SourceType;
import app.model.Variation;

/**
* The variation (scene) edit window. Users can edit 
* the title (name) and the variation type of the scene.
*/
public class VariationEdit extends Activity {
    
    /**
    * Reference for the title (name) of the scene.
    */
    private EditText nameEdit;
    
    /**
    * Reference for the variation type of the scene.
    */
    private SpinnerPlus typeSpinner;
    
    /**
    * Save button, for saving changes to the scene.
    */
    private ImageViewPlus saveButton;
    
    /**
    * Cancel button, for discarding changes to the scene.
    */
    private ImageViewPlus cancelButton;
    
    /**
    * The database manager for database queries.
    */
    private DatabaseManager database;
    
    /**
    * The flag for whether trick came from internal or custom.
    */
    private SourceType trickSource;
    
    /**
    * The id of the variation.
    */
    private long sceneId;
    
    /**
    * Binds the save and cancel buttons.
    */
    private void bindButtons(){
        saveButton.setOnClickListener(this::onSaveClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }
    
    /**
    * What happens when the Save button is clicked.
    * @param v the save button
    */
    private void onSaveClicked(View v){
        saveVariation();
    }
    
    /**
    * What happens when the Cancel button is clicked.
    * @param v the Cancel button
    */
    private void onCancelClicked(View v){
        cancel();
    }
    
    /**
    * Occurs when an item within the type dropdown is clicked. 
    * Determines the index of the variation type as depending 
    * on the index of the clicked item.
    * @param v the clicked view in the dropdown
    */
    private void onTypeItemClicked(View v){
        // The clicked view's tag must hold its position as an Integer. A null tag throws on
        // unboxing.
        this.typeSpinner.setSelection(((Integer) v.getTag()));
        this.typeSpinner.onDetachedFromWindow();
    }

    /**
    * Cancels the edit.
    */
    public void cancel(){
        finish();
    }

    /**
    * Returns the index of the variation type in the list, as the 
    * list index depends on the order of the types inserted 
    * into a variation list and not that of the ids.
    * @param types the list of all variations
    * @param variationType the variation type for fetching the index
    * @return the index of the variation type, or -1 if not found
    */
    public int indexOfType(List<Variation> types, QueryScope variationType){
        // This keeps the last match, so the result is the last index with that type. It is -1 for
        // an empty list or no match.
        int position = -1;
        int j;
        for(j = 0; j < types.size(); j++){
            Variation sceneType = types.get(j);
            if(sceneType.getType() == variationType){
                position = j;
            }
        }
        return position;
    }

    /**
    * Performed when the Save button is clicked.
    */
    public void saveVariation(){
        // The scene is reloaded so that only its name and type are overwritten. Other fields keep
        // their stored values.
        Scene currentScene = SceneDao.getScene(sceneId, database, trickSource);
        currentScene.setName(nameEdit.getText().toString());
        // Spinner positions map into Variation.getAll(). This relies on that list keeping the same
        // order as the adapter's list.
        currentScene.setType(Variation.getAll()
        .get(typeSpinner.getSelectedItemPosition()).getType());
        SceneDao.updateScene(sceneId, currentScene, database, trickSource);
        // RESULT_OK tells the caller that the scene changed. The intent carries no extras.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
    * The event that takes place when this activity is created.
    * @param savedInstanceState the bundle where instance 
    * states are stored for the method to save
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.variation_edit);
        
        nameEdit = findViewById(R.id.variation_edit_name);
        typeSpinner = findViewById(R.id.variation_edit_type);
        
        saveButton = findViewById(R.id.variation_edit_save);
        cancelButton = findViewById(R.id.variation_edit_cancel);
        bindButtons();
        
        database = new DatabaseManager(this);
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        nameEdit.setTypeface(font);
        
        Intent intent = getIntent();
        trickSource = (SourceType) intent.getSerializableExtra("trickSource");
        // A missing sceneId becomes -1.
        sceneId = intent.getLongExtra("sceneId", -1L);
        nameEdit.setText(intent.getStringExtra("variationTitle"));
        List<Variation> types = Variation.getAll();
        typeSpinner.setAdapter(new VariationAdapter(
        		this, R.layout.variation_spinner, 
        		types, this::onTypeItemClicked, 
                null, false, true, R.color.white));
        QueryScope type = (QueryScope) intent.getSerializableExtra("variationType");
        // A type that is missing from the list gives -1 here.
        typeSpinner.setSelection(indexOfType(types, type));
        // Saved state is applied after the intent values, so it overrides them on recreation.
        if(savedInstanceState != null){
            trickSource = (SourceType) savedInstanceState.getSerializable("trickSource");
            nameEdit.setText(savedInstanceState.getString("variationTitle"));
            type = (QueryScope) savedInstanceState.getSerializable("variationType");
            typeSpinner.setSelection(indexOfType(types, type));
            sceneId = savedInstanceState.getLong("sceneId");
        }
    }

    /**
    * Called to save the instance states, if there are any to save.
    * @param savedInstanceState the object for storing instance states
    */
    @Override
    protected void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("trickSource", trickSource);
        savedInstanceState.putString("variationTitle", nameEdit.getText().toString());
        // The type is stored as the QueryScope rather than the position, and mapped back through
        // indexOfType on restore.
        savedInstanceState.putSerializable("variationType", 
        Variation.getAll().get(typeSpinner.getSelectedItemPosition()).getType());
        savedInstanceState.putLong("sceneId", sceneId);
    }
}
