/*
 * Flattens a model object into a request parameter map by reading its declared fields with
 * reflection. Audit fields are skipped. List fields of schools and deal agents are expanded into
 * indexed keys such as "schools[0].id", and every other field goes in under its own name with its
 * raw value. Errors are shown as a toast and the partly filled map is still returned; a null
 * object yields null.
 */
package com.renveza.shherp.util;

import com.renveza.shherp.model.DealAgent;
import com.renveza.shherp.model.School;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormMapper {
    public static Map<String, Object> toParamMap(Object obj) {
        Map<String, Object> params = null;

        if (obj != null) {
            params = new HashMap<>();
            try {
                // getDeclaredFields covers only fields declared on the object's own class, not
                // inherited ones. It also includes static fields, since no modifiers are checked.
                Field[] props = obj.getClass().getDeclaredFields();
                for (Field prop : props) {
                    if ("createdTime".equals(prop.getName()) || "createdBy".equals(prop.getName())
                             || "updatedBy".equals(prop.getName()) || "updatedTime".equals(prop.getName()) || "soleTime".equals(prop.getName()))
                        continue;
                    // Needed to read private fields; without it get throws IllegalAccessException,
                    // which would end the loop and show a toast.
                    prop.setAccessible(true);
                    List<School> schools = null;
                    // A null list adds no keys, and two schools add six keys, schools[0].id
                    // through schools[1].schoolName.
                    if ("schools".equals(prop.getName())){
                        if(prop.get(obj)==null)
                            schools=new ArrayList<>();
                        else
                            schools=(List<School>) prop.get(obj);
                        for (int i = 0; i <schools.size() ; i++) {
                            params.put("schools[" + i + "].id", schools.get(i).getId());
                            params.put("schools[" + i + "].courtId", schools.get(i).getCourtId());
                            params.put("schools[" + i + "].schoolName", schools.get(i).getSchoolName());
                        }

                    }else
                params.put(prop.getName(), prop.get(obj));
                }

            } catch (Exception e) {
               // The catch sits outside the loop, so the first failing field stops the mapping and
               // the fields after it are missing from the map.
               ToastUtils.showShort(e.getMessage());
            }
        }

        return params;
    }
    /**
     * Works like toParamMap, except that "id" is also skipped and dealAgents are expanded as well.
     */
    public static Map<String, Object> toParamMapWithDeals(Object obj) {
        Map<String, Object> params = null;

        if (obj != null) {
            params = new HashMap<>();
            try {
                Field[] props = obj.getClass().getDeclaredFields();
                for (Field prop : props) {
                    if ("id".equals(prop.getName()) || "createdTime".equals(prop.getName()) || "createdBy".equals(prop.getName())
                            || "updatedBy".equals(prop.getName()) || "updatedTime".equals(prop.getName()) || "soleTime".equals(prop.getName()))
                        continue;
                    prop.setAccessible(true);
                    if ("dealAgents".equals(prop.getName())) {
                        // A null list is treated as empty. Each agent i adds four keys:
                        // dealAgents[i].type, agentId, agentName and performance.
                        List<DealAgent> dealAgents = prop.get(obj) == null ? new ArrayList<DealAgent>() : (List<DealAgent>) prop.get(obj);
                        for (int i = 0; i < dealAgents.size(); i++) {
                            params.put("dealAgents[" + i + "].type", dealAgents.get(i).getType());
                            params.put("dealAgents[" + i + "].agentId", dealAgents.get(i).getAgentId());
                            params.put("dealAgents[" + i + "].agentName", dealAgents.get(i).getAgentName());
                            params.put("dealAgents[" + i + "].performance", dealAgents.get(i).getPerformance());
                        }
                    }else if ("schools".equals(prop.getName())) {
                        List<School> schools = null;
                        if (prop.get(obj) == null)
                            schools = new ArrayList<>();
                        else
                            schools = (List<School>) prop.get(obj);
                        for (int i = 0; i < schools.size(); i++) {
                            params.put("schools[" + i + "].id", schools.get(i).getId());
                            params.put("schools[" + i + "].courtId", schools.get(i).getCourtId());
                            params.put("schools[" + i + "].schoolName", schools.get(i).getSchoolName());
                        }
                    }
                        else
                        params.put(prop.getName(), prop.get(obj));
                }

            } catch (Exception e) {
                ToastUtils.showShort(e.getMessage());
            }
        }

        return params;

    }
}
