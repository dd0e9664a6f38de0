package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The food diary's endpoints over a small food catalogue kept here: v2/food?q= (search by name,
 * {"results":[...]}, as the app reads it), v2/food?upc= (the food with that barcode), v2/food/{id}, v2/food/searchterm
 * (search log, accepted), the user's recipes on v2/data/recipes (GET lists, POST creates, PUT
 * v2/data/recipes/{id} replaces), food photos on v2/photos?foodrecognition=true, and the meal plan
 * JSON files (plans, recipes, test, tag metadata) under assets/meal-plans/mealplan_json/.
 *
 * Foods carry their nutrition per gram (calories in kcal, nutrients in kg) and serving sizes in grams
 * ("servingWeight"), the way the app multiplies them. There is no image recognition here: a food photo is kept like any photo, and
 * the foods offered for it are the catalogue's, grouped by category, so the user picks what is on
 * the plate.
 */
final class FoodEndpoints {
    private static final AtomicLong IDS = new AtomicLong(7000);
    private static final String RECIPES = "recipes";
    private static final String MEAL_PLAN_FILES = "assets/meal-plans/mealplan_json/{file}";
    private static final String PICTURES = "assets/meal-plans/pictures/";

    /** id, name, category, barcode, kcal/g, carbs/g, fat/g, protein/g, serving unit, serving grams */
    private static final Object[][] CATALOGUE = {
            {"f1", "Apple", "fruit", "0001", 0.52, 0.14, 0.002, 0.003, "medium (182g)", 182},
            {"f2", "Banana", "fruit", "0002", 0.89, 0.23, 0.003, 0.011, "medium (118g)", 118},
            {"f3", "White bread", "bakery", "0003", 2.65, 0.49, 0.032, 0.09, "slice (25g)", 25},
            {"f4", "Boiled rice", "grains", "0004", 1.30, 0.28, 0.003, 0.027, "cup (158g)", 158},
            {"f5", "Chicken breast", "meat", "0005", 1.65, 0.0, 0.036, 0.31, "breast (120g)", 120},
            {"f6", "Whole milk", "dairy", "0006", 0.61, 0.048, 0.033, 0.032, "cup (244g)", 244},
            {"f7", "Apple pie", "bakery", "0007", 2.37, 0.34, 0.11, 0.019, "slice (125g)", 125},
    };

    private FoodEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "v2/food", call -> {
            call.requireUser();
            String upc = call.query("upc");
            if (upc != null) {
                for (Object[] row : CATALOGUE) {
                    if (row[3].equals(upc)) {
                        return food(row);
                    }
                }
                throw ApiError.inBody(404, "NOT_FOUND", "No food matches this barcode.");
            }
            String q = call.query("q") == null ? "" : call.query("q").trim().toLowerCase(Locale.US);
            ArrayNode data = BackendServer.JSON.createArrayNode();
            for (Object[] row : CATALOGUE) {
                if (!q.isEmpty() && ((String) row[1]).toLowerCase(Locale.US).contains(q)) {
                    data.add(food(row));
                }
            }
            ObjectNode answer = BackendServer.object();
            answer.set("results", data);
            return answer;
        });
        server.on("GET", "v2/food/{id}", call -> {
            call.requireUser();
            for (Object[] row : CATALOGUE) {
                if (row[0].equals(call.path("id"))) {
                    return food(row);
                }
            }
            throw ApiError.inBody(404, "NOT_FOUND", "This food no longer exists.");
        });
        server.on("POST", "v2/food/searchterm", call -> {
            call.requireUser();
            return BackendServer.object().put("success", true);
        });
        server.on("GET", "v2/data/recipes", call -> {
            ObjectNode answer = BackendServer.object();
            answer.set("data", recipes(call.requireUser()).deepCopy());
            return answer;
        });
        server.on("POST", "v2/data/recipes", call -> {
            Store.User user = call.requireUser();
            ObjectNode recipe = checked(call.json());
            recipe.put("id", Long.toString(IDS.incrementAndGet()));
            synchronized (user) {
                recipes(user).add(recipe);
            }
            return recipe;
        });
        server.on("PUT", "v2/data/recipes/{id}", call -> {
            Store.User user = call.requireUser();
            ObjectNode recipe = checked(call.json());
            recipe.put("id", call.path("id"));
            synchronized (user) {
                ArrayNode recipes = recipes(user);
                for (int i = 0; i < recipes.size(); i++) {
                    if (recipes.get(i).path("id").asText("").equals(call.path("id"))) {
                        recipes.set(i, recipe);
                        ObjectNode answer = BackendServer.object();
                        answer.set("data", BackendServer.JSON.createArrayNode().add(recipe));
                        return answer;
                    }
                }
            }
            throw ApiError.inBody(404, "NOT_FOUND", "This recipe no longer exists.");
        });
        server.on("GET", MEAL_PLAN_FILES, call -> mealPlanFile(call.path("file"), "http://127.0.0.1:" + call.localPort() + "/" + PICTURES));
        server.on("GET", PICTURES + "{name}", call -> Reply.bytes(200, "image/png", picture(call.path("name"))));
    }

    /**
     * Answers v2/photos?foodrecognition=true: the photo is kept as on v2/photos, and the answer adds
     * the foods offered for it. Called from the v2/photos route for calls with that flag.
     */
    static ObjectNode recognitionAnswer(ObjectNode photoAnswer) {
        ArrayNode results = BackendServer.JSON.createArrayNode();
        for (Object[] row : CATALOGUE) {
            ObjectNode group = null;
            for (JsonNode existing : results) {
                if (existing.path("group").asText().equals(row[2])) {
                    group = (ObjectNode) existing;
                }
            }
            if (group == null) {
                group = results.addObject();
                group.put("group", (String) row[2]);
                group.put("pakcagedgoods", false);
                group.putArray("items");
            }
            ((ArrayNode) group.get("items")).add(food(row));
        }
        photoAnswer.set("results", results);
        photoAnswer.put("url", photoAnswer.path("href").asText());
        photoAnswer.put("_packaged_good_score", 0);
        return photoAnswer;
    }

    static ObjectNode food(Object[] row) {
        ObjectNode food = BackendServer.object();
        food.put("id", (String) row[0]);
        food.put("name", (String) row[1]);
        food.put("category", (String) row[2]);
        food.put("barcode", (String) row[3]);
        food.put("type", "food");
        food.put("numberOfServings", 1.0);
        ObjectNode nutrition = food.putObject("nutrition");
        nutrition.put("calories", (Double) row[4]);
        // The app reads nutrients in kilograms per gram (it multiplies them by 1000 for grams).
        nutrition.put("totalCarbs", (Double) row[5] / 1000);
        nutrition.put("totalFat", (Double) row[6] / 1000);
        nutrition.put("protein", (Double) row[7] / 1000);
        ObjectNode serving = BackendServer.object();
        serving.put("unit", (String) row[8]);
        serving.put("servingWeight", String.valueOf(row[9]));
        ObjectNode gram = BackendServer.object();
        gram.put("unit", "g");
        gram.put("servingWeight", "1");
        food.set("servingSize", serving.deepCopy());
        food.putArray("servingSizes").add(serving).add(gram);
        food.put("calories", String.valueOf((int) ((Double) row[4] * ((Integer) row[9]))));
        return food;
    }

    private static ArrayNode recipes(Store.User user) {
        return (ArrayNode) user.data.computeIfAbsent(RECIPES, k -> BackendServer.JSON.createArrayNode());
    }

    private static ObjectNode checked(JsonNode body) {
        if (!(body instanceof ObjectNode) || body.path("name").asText("").trim().isEmpty()) {
            throw ApiError.inBody(400, "RECIPE_NAME_REQUIRED", "Please enter the recipe name.");
        }
        return (ObjectNode) body;
    }

    /** The meal plan files, by their name without the version ("MealPlans_v4.json" -> plans). */
    private static JsonNode mealPlanFile(String file, String pictures) {
        if (file.startsWith("MealPlans_")) {
            ArrayNode plans = BackendServer.JSON.createArrayNode();
            plans.add(plan("mediteranean", "Mediterranean", "Olive oil, fish and vegetables", pictures));
            plans.add(plan("lowcarb", "Low carb", "Fewer carbohydrates, more protein", pictures));
            return plans;
        }
        if (file.startsWith("MealPlanRecipes_metadata")) {
            ObjectNode meta = BackendServer.object();
            ArrayNode tags = meta.putArray("tags");
            tags.addObject().put("name", "vegetarian").put("displayName", "Vegetarian").put("private", 0).put("inverse", 0);
            tags.addObject().put("name", "quick").put("displayName", "Quick").put("private", 0).put("inverse", 0);
            return meta;
        }
        if (file.startsWith("MealPlanRecipes_")) {
            ArrayNode recipes = BackendServer.JSON.createArrayNode();
            for (String[] meal : MEAL_RECIPES) {
                for (int i = 1; i < meal.length; i++) {
                    recipes.add(recipe(meal[0] + i, meal[i], meal[0], i % 2 == 0 ? "vegetarian" : "vegetarian,quick", 200 + 40 * i, pictures));
                }
            }
            return recipes;
        }
        if (file.startsWith("MealPlanTest_")) {
            ObjectNode test = BackendServer.object();
            ArrayNode questions = test.putArray("questions");
            question(questions.addObject(), "q1", "How often do you eat fish?", "Rarely", "Weekly", pictures);
            question(questions.addObject(), "q2", "Do you want to cut carbohydrates?", "No", "Yes", pictures);
            ObjectNode scoring = test.putObject("scoring");
            scoring.putArray("lowcarb").add("q2:a2");
            scoring.putArray("mediteranean").add("q1:a2,q2:a1");
            return test;
        }
        throw new ApiError(404, 404, "NOT_FOUND", null);
    }

    /** A week of recipes for each meal (the app plans seven days without repeating a recipe): meal, then name: ingredients. */
    private static final String[][] MEAL_RECIPES = {
            {"breakfast", "Greek yogurt with honey: 200 g Greek yogurt, 1 tbsp honey, 20 g walnuts",
                    "Omelette with spinach: 2 eggs, 50 g spinach, 1 tsp olive oil",
                    "Oat porridge with berries: 50 g rolled oats, 200 ml milk, 80 g berries",
                    "Toast with avocado: 2 slices wholegrain bread, 1/2 avocado, lemon juice",
                    "Cottage cheese with fruit: 150 g cottage cheese, 1 peach, 1 tsp honey",
                    "Buckwheat pancakes: 60 g buckwheat flour, 1 egg, 100 ml milk",
                    "Chia pudding: 3 tbsp chia seeds, 200 ml almond milk, 50 g raspberries"},
            {"lunch", "Grilled fish salad: 150 g white fish, 100 g mixed salad, 1 tbsp olive oil",
                    "Lentil soup: 80 g red lentils, 1 carrot, 1 onion, 500 ml vegetable stock",
                    "Chicken wrap: 1 wholegrain tortilla, 100 g chicken breast, lettuce, 2 tbsp yogurt",
                    "Quinoa bowl: 70 g quinoa, 100 g chickpeas, 1 cucumber, 1 tbsp tahini",
                    "Tuna sandwich: 2 slices wholegrain bread, 100 g tuna, 1 tomato",
                    "Bean chili: 200 g kidney beans, 200 g chopped tomatoes, 1 onion, 1 tsp chili powder",
                    "Tomato and mozzarella salad: 2 tomatoes, 125 g mozzarella, basil, 1 tbsp olive oil"},
            {"dinner", "Chickpea stew: 200 g chickpeas, 1 pepper, 200 g chopped tomatoes, 1 onion",
                    "Baked salmon with greens: 150 g salmon, 150 g broccoli, 1 lemon",
                    "Turkey meatballs: 150 g minced turkey, 1 egg, 200 g tomato sauce",
                    "Vegetable stir-fry: 200 g mixed vegetables, 100 g tofu, 1 tbsp soy sauce",
                    "Grilled chicken with rice: 150 g chicken breast, 60 g brown rice, 100 g green beans",
                    "Stuffed peppers: 2 peppers, 100 g minced beef, 50 g rice, 1 onion",
                    "Shrimp pasta: 80 g wholegrain pasta, 120 g shrimp, 1 garlic clove, 1 tbsp olive oil"},
    };

    private static ObjectNode plan(String id, String title, String description, String pictures) {
        ObjectNode plan = BackendServer.object();
        plan.put("id", id);
        plan.put("name", id);
        plan.put("title", title);
        plan.put("description", description);
        plan.put("picture_url", pictures + id + ".png");
        plan.put("detail_picture_url", pictures + id + "-detail.png");
        plan.putArray("recommendations").addObject().put("instructions", "Drink water with every meal").put("type", 0);
        plan.putObject("macronutrient_percentage").put("totalFat", 30).put("protein", 25).put("totalCarbs", 45);
        ObjectNode byMeal = plan.putObject("recipes_by_meal");
        for (String[] meal : MEAL_RECIPES) {
            ArrayNode ids = byMeal.putArray(meal[0]);
            for (int i = 1; i < meal.length; i++) {
                ids.add(meal[0] + i);
            }
        }
        return plan;
    }

    private static ObjectNode recipe(String id, String entry, String type, String tags, int calories, String pictures) {
        ObjectNode recipe = BackendServer.object();
        recipe.put("id", id);
        recipe.put("name", entry.split(": ")[0]);
        ArrayNode foods = recipe.putArray("foods"); // the ingredient list
        for (String ingredient : entry.split(": ")[1].split(", ")) {
            foods.addObject().put("name", ingredient);
        }
        recipe.put("type", type);
        recipe.put("tags", tags);
        recipe.put("picture_url", pictures + id + ".png");
        recipe.put("totalServings", 1);
        recipe.putArray("instructions").add("Prepare the ingredients").add("Serve");
        // Each macronutrient for a 45/25/30 split of the calories (4, 4 and 9 kcal a gram), in kg as the foods carry them.
        recipe.putObject("nutrition").put("calories", calories).put("totalCarbs", calories * 0.45 / 4 / 1000)
                .put("protein", calories * 0.25 / 4 / 1000).put("totalFat", calories * 0.30 / 9 / 1000);
        recipe.putArray("servingSizes").addObject().put("unit", "serving").put("servingWeight", "1");
        return recipe;
    }

    private static void question(ObjectNode question, String id, String title, String first, String second, String pictures) {
        question.put("id", id);
        question.put("title", title);
        question.put("pictureUrl", pictures + id + ".png");
        ArrayNode answers = question.putArray("answers");
        answers.addObject().put("id", "a1").put("title", first);
        answers.addObject().put("id", "a2").put("title", second);
    }

    /** A plain picture for a plan, recipe, question or workout program: one colour taken from its name. */
    static byte[] picture(String name) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x808080 | (name.hashCode() & 0x7f7f7f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, colour);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
