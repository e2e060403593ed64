/*
 * Connects a Unity game's ScenarioManager to scenarios held by KiwiPlugin. init stores the file
 * paths and a two-letter language code. synchronizeScenario fetches the scenario for that language
 * and tells Unity it can sync. writeScenario turns the scenario into JSON and writes it to a file,
 * and updateScenario reads the embedded scenario file and passes it to KiwiPlugin under an id.
 * Each outcome reaches Unity as a string message, and init must run first because the other calls
 * use the paths and language it stores.
 */
package com.pelsarel.br.DiisneyGogos;

import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.drabeza.kiwi.sdk.api.model.Scenario;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ScenarioPlugin {
	/**
	 * Created on the first instance() call; every caller then shares one set of paths, language
	 * and cached scenario.
	 */
	private static ScenarioPlugin instance;
	
	private String mScenarioFilePath = null;
	private String mEmbeddedScenarioFilePath = null;
	private String mLanguage = "";
	public UnityPlayerActivity activity;

	/**
	 * Cached scenario, replaced by each synchronizeScenario and writeScenario call.
	 */
	private Scenario mScenarioKiwi = null;

	
	public static ScenarioPlugin instance() {
		if (ScenarioPlugin.instance == null) {
			ScenarioPlugin.instance = new ScenarioPlugin();
		}
		return (ScenarioPlugin.instance);
	}
	
	private void notifyUnityScenarioIsReady() {
		UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "Synchronize", "");
	}


	public void init(String scenariofilePath, String embeddedScenarioFilePath, String language) {
		this.mScenarioFilePath = scenariofilePath;
		this.mEmbeddedScenarioFilePath = embeddedScenarioFilePath;
		
		// Keeps only the first two characters, so "fr_FR" becomes "fr"; a string shorter than two
		// characters throws here.
		this.mLanguage = language.substring(0, 2);
		
		LogUtils.i(activity,"[ScenarioPlugin] init: "+this.mLanguage);
	}

	public void synchronizeScenario(){
		try{
			this.mScenarioKiwi = KiwiPlugin.instance().getScenario(this.mLanguage);
			// Unity is told to synchronize only when KiwiPlugin returns a scenario, and a null
			// result is only logged.
			if (mScenarioKiwi != null){

				notifyUnityScenarioIsReady();
			}else{
				LogUtils.i(activity,"[ScenarioPlugin] Kiwi not initialized yet");

			}
		}catch(Exception e){
			LogUtils.e(activity,"Error on synchronizeScenario", e);
		}

	}

	/**
	 * Strips JSON array syntax from allowed_videos_ids in place: ["12","34"] loses its brackets,
	 * then backslashes, then quotes, leaving 12,34.
	 */
	private void processApplicationParameters(Map<String, String> mapApplicationParameters){
		if (mapApplicationParameters != null){
			if (mapApplicationParameters.containsKey("allowed_videos_ids")){
				String ids = mapApplicationParameters.get("allowed_videos_ids");
				ids = ids.replace("[", "");
				ids = ids.replace("]", "");
				ids = ids.replace("\\", "");
				ids = ids.replace("\"", "");
				mapApplicationParameters.put("allowed_videos_ids", ids);
			}
		}
	}
	private void writeScenarioKiwi(final String filepath, final String language){
		LogUtils.i(activity,"[ScenarioPlugin] WriteScenarioKiwi");

        Runnable runnable = new Runnable(){
			public void run(){
				mScenarioKiwi = KiwiPlugin.instance().getScenario(language);
				if (mScenarioKiwi == null) {
					LogUtils.i(activity, "[ScenarioPlugin]  scenario == null");
					UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "ProcessScenario", "Scenario == null");

				} else {
					try {
						LogUtils.i(activity, "[ScenarioPlugin] mScenario ok");
						// Writes characters such as '=' and '<' as they are, not escaped.
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();

						JsonElement elementScenario;
						// The scenario becomes a JSON tree and then a plain Map so that
						// parameters, id and name can be edited before it is written.
						elementScenario = gson.toJsonTree(mScenarioKiwi);

						Map<String, Object> javaRootMapObject = new Gson().fromJson(elementScenario, Map.class);
						// Assumes the parameters object holds only string values; other value
						// types are not converted here.
						Map<String, String> applicationParameters = (Map<String, String>) javaRootMapObject.get("parameters");

						if (applicationParameters != null) {
							processApplicationParameters(applicationParameters);
							javaRootMapObject.put("parameters", applicationParameters);
						}

						Long scenarioId = mScenarioKiwi.getScenarioId();

						if (scenarioId != null) {
							// The id is added only when present, but the name is always set from
							// it.
							javaRootMapObject.put("id", scenarioId);
						}
						javaRootMapObject.put("name", "scenario_" + scenarioId);

						String json;
						json = gson.toJson(javaRootMapObject);
						// Turns HTML entities in the serialized text back into characters, for
						// example &amp; into &.
						json = StringEscapeUtils.unescapeHtml4(json);

						FileOutputStream out = new FileOutputStream(mScenarioFilePath);
						// Encodes with the platform's default charset.
						out.write(json.getBytes());
						out.close();
						LogUtils.i(activity, "[ScenarioPlugin] Scenario written: " + json);
						UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "ProcessScenario", "ok");
					} catch (Exception e) {
						LogUtils.i(activity, "[ScenarioPlugin] Could Not Write scenario file. " + e.getMessage());
						UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "ProcessScenario", "Scenario error");
					}
				}
			}
		};

         Thread t = new Thread(runnable);
			t.run();
	}

	public void writeScenario(String filepath) {
		this.mScenarioFilePath = filepath;

		LogUtils.i(activity,"[ScenarioPlugin]  WriteScenario");
		this.writeScenarioKiwi(this.mScenarioFilePath, this.mLanguage);

	}

	

	public void updateScenarioKiwi(int integerId) {
		try {
			// Reading or opening failures both reach Unity as an "error" callback, never as an
			// exception.
			BufferedReader br = new BufferedReader(new FileReader(mEmbeddedScenarioFilePath));
			try {
				StringBuilder sb = new StringBuilder();
				String line = br.readLine();

				while (line != null) {
					// Lines are joined with no separator, so line breaks from the file are
					// dropped.
					sb.append(line);
					line = br.readLine();
				}
				br.close();
				String content = sb.toString();
				
				LogUtils.i(activity,"[ScenarioPlugin] Scenario read: " + content);
				LogUtils.i(activity,"[ScenarioPlugin] updateScenarioKiwi");
				// The int id is boxed to Long as setScenario expects, with the whole file text as
				// the scenario.
				KiwiPlugin.instance().setScenario(new Long(integerId), content);
				
				UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "ok");
				
	        } catch (Exception e) {
	        	UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
	        }  
        } catch (Exception e) {
        	UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");	
        }  

	}

	public void updateScenario(final int id) {


		LogUtils.i(activity,"[ScenarioPlugin] updateScenario");

		Runnable runnable = new Runnable(){
			public void run(){
				//update Kiwi scenario
				try {
					updateScenarioKiwi(id);
				} catch (Exception e) {
					UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
				}
			}
		};

		Thread t = new Thread(runnable);
		// Runs on a new thread, so updateScenario returns before Unity gets its
		// UpdateScenarioCallback.
		t.start();
	}

	
}
